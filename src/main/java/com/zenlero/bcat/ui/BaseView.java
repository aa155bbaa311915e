/*
 * Empty marker interface that declares no methods for views to implement.
 */
package com.zenlero.bcat.ui;

public interface BaseView {
}
