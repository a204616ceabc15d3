/*
 * Plain holder filled by FacebookHelper; in gender and yearOfBirth, -1 means not found.
 */
package com.brasavo.smarty.sdk;

class FacebookUserInfo {
    public String name;
    public String id;
    public String firstName;
    public String lastName;

    public int gender = -1;
    public String email;
    public int yearOfBirth = -1;

    public String city;
    public String country;
}
