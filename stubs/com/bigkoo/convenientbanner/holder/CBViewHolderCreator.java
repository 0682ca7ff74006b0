// Stand-in for ConvenientBanner's CBViewHolderCreator: makes one page holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
