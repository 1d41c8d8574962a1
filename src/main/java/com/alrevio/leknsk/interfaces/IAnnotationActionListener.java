/*
 * Callback a view uses to ask its host to close the annotation.
 */
package com.alrevio.leknsk.interfaces;

public interface IAnnotationActionListener {
    public void closeAnnotation();
}
