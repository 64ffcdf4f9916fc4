/*
 * Mutable holder of four string fields, Part1 to Part4, each with a plain getter and setter. Every
 * field stays null until it is set.
 */
package com.syvovio.pojo;

public class BookModel {

    private String Part1;

    private String Part2;

    private String Part3;

    private String Part4;


    public String getPart1() {
        return Part1;
    }

    public void setPart1(String Part1) {
        this.Part1 = Part1;
    }

    public String getPart2() {
        return Part2;
    }

    public void setPart2(String Part2) {
        this.Part2 = Part2;
    }

    public String getPart3() {
        return Part3;
    }

    public void setPart3(String Part3) {
        this.Part3 = Part3;
    }

    public String getPart4() {
        return Part4;
    }

    public void setPart4(String Part4) {
        this.Part4 = Part4;
    }

}
