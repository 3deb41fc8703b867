package com.cymeto.aboutme;

/**
 * Lets a pager ask its adapter for one icon resource per page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
    
}
