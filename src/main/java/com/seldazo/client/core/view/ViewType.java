package com.seldazo.client.core.view;

/**
 * Kinds of sheet views.
 */
public enum ViewType {
    IMAGE
}
