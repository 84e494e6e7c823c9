/*
 * Keeps its own copy of a component list and answers AWT's focus questions from it by index.
 */
package com.seldazo.client.focus;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * Moves the focus through the given components in the given order, wrapping at both ends.
 */
public class FocusOrderPolicy extends FocusTraversalPolicy {

    private final Vector<Component> order;

    public FocusOrderPolicy(Vector<Component> order) {
        this.order = new Vector<Component>(order);
    }

    @Override
    public Component getComponentAfter(Container root, Component current) {
        // Modulo wraps the last component to the first: with 3 components, index 2 gives 0; a
        // component not in the list (-1) also gives the first.
        int index = (order.indexOf(current) + 1) % order.size();
        return order.get(index);
    }

    @Override
    public Component getComponentBefore(Container root, Component current) {
        int index = order.indexOf(current) - 1;
        // Before the first, or for a component not in the list, the last one is returned.
        if (index < 0) {
            index = order.size() - 1;
        }
        return order.get(index);
    }

    @Override
    public Component getDefaultComponent(Container root) {
        return order.firstElement();
    }

    @Override
    public Component getLastComponent(Container root) {
        return order.lastElement();
    }

    @Override
    public Component getFirstComponent(Container root) {
        return order.firstElement();
    }
}
