/*
 * A named ArrayList of Sheet that adds no members of its own.
 */
package com.beltevik.signin.common.bean;

import java.util.ArrayList;

public class SheetList extends ArrayList<Sheet> {
}
