/*
 * Declares getter and setter pairs for a string guid, a string category list and a long update
 * time.
 */
package io.realm;

public interface a0_2 {
    public String realmGet$guid();
    public void realmSet$guid(String value);
    public String realmGet$categoryList();
    public void realmSet$categoryList(String value);
    public long realmGet$categoryUpdateTime();
    public void realmSet$categoryUpdateTime(long value);
}
