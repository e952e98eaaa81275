/*
 * Holds one stored user row: seven fields that UserDao maps, in order, to the columns _id,
 * USERNAME, TOKEN, USERAVATAR, ACCOUNT, ORGCODE and PASSWORD. UserDao uses the empty constructor
 * when it reads a cursor, and the full constructor sets every field at once.
 */
package com.bilibili.basicbean.account;

/**
 * The signed-in student: the sign-in reply's fields plus the account, school code and password
 * the form stores with it. Kept by greenDAO in the USER table.
 */
public class User {
    /**
     * Null until the row is inserted; UserDao then writes the new row id back here, and a non-null
     * id is what hasKey checks.
     */
    private Long id;
    private String username;
    private String token;
    private String useravatar;
    private String account;
    private String orgcode;
    private String password;

    public User() {
    }

    /**
     * Arguments follow the same order as the table's columns.
     */
    public User(Long id, String username, String token, String useravatar, String account,
                String orgcode, String password) {
        this.id = id;
        this.username = username;
        this.token = token;
        this.useravatar = useravatar;
        this.account = account;
        this.orgcode = orgcode;
        this.password = password;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
