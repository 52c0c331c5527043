/*
 * Holds a user's id, name, email and mobile strings; the mobile number is stored but has no
 * getter.
 */
package com.dorlerel.laguanakmuslim.model;

/**
 * The logged-in user.
 */
public class Schedule {

    private String id, name, email, mobile;

    public Schedule(String id, String name, String email, String mobile) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
