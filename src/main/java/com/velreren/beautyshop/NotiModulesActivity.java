/*
 * Subclasses OldModulesActivity without adding members, so it behaves exactly as its parent.
 */
package com.velreren.beautyshop;

public class NotiModulesActivity extends OldModulesActivity {

}
