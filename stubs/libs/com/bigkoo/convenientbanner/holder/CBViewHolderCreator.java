/*
 * Stand-in for ConvenientBanner's holder factory (com.bigkoo.convenientbanner, not served by Maven
 * Central): gives a new Holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    Object createHolder();
}
