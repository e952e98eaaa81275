package com.luojilab.component.basiclib.baseView.universaladapter.recyclerview.support;

/**
 * How a sectioned list titles its items: the title's layout and text view, and each item's title.
 * Consecutive items with the same title share one section.
 */
public interface SectionSupport<T> {
    int sectionHeaderLayoutId();

    int sectionTitleTextViewId();

    String getTitle(T t);
}
