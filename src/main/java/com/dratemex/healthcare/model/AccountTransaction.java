/*
 * Read-only holder for one transaction row. All four values are strings, amount included, and
 * nothing in the class assigns them.
 */
package com.dratemex.healthcare.model;

/**
 * 账户交易记录
 */
public class AccountTransaction {
    private String create_time;
    private String amount;
    private String type;
    private String org_name;

    public String getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getOrg_name() {
        return org_name;
    }
}
