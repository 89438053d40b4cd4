/*
 * Table and column names shared by the DAO classes for the FA and IA tables, plus the 0 and 1
 * values stored in flag columns.
 */
package com.prisatix.socialassistant.db;

public interface DbConstant {
    String TABLE_FA = "FA";
    String TABLE_IA = "IA";

    String ID = "id";
    String NAME = "name";
    String ICON = "ic";
    String URL = "url";
    String REQUIRED_DESKTOP = "required_desktop";
    String ASSISTANT_FA = "assistant";
    String PASSWORD_FA = "password";

    int NO = 0;
    int YES = 1;

    String PACKAGE_NAME = "package_name";
    String ASSISTANT_IA = "assistant";
    String PASSWORD_IA = "password";
}
