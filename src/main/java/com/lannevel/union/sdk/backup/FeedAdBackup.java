/*
 * Runs a fallback feed-ad request when the primary source gives way to a backup channel. The
 * channel string picks the gdt, ssp or tt helper, and the shared slot is rewritten in place first.
 */
package com.lannevel.union.sdk.backup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.SSPHelper;
import com.lannevel.union.sdk.helper.TTHelper;

public class FeedAdBackup implements BackupListener {

    private UnionAdSlot adSlot;
    private UnionFeedAd.UnionFeedAdListener listener;

    public FeedAdBackup(UnionAdSlot adSlot, UnionFeedAd.UnionFeedAdListener listener) {
        this.adSlot = adSlot;
        this.listener = listener;
    }

    @Override
    public void onBackup(String channel, String reserve) {
        // With a null slot or listener, nothing is fetched and the listener gets no callback.
        if (adSlot != null && listener != null) {
            // A backup request always asks for exactly one ad, overwriting any earlier count on
            // the shared slot.
            adSlot.setAdCount(1);
            if ("__sdk__gdt".equals(channel)) {
                // Only gdt also replaces the slot's app id.
                adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
                GDTHelper.fetchFeedAd(adSlot, listener, null, reserve);
            } else if ("__sdk__ssp".equals(channel)) {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
                SSPHelper.fetchFeedAd(adSlot, listener, null, reserve);
            } else {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
                TTHelper.fetchFeedAd(adSlot, listener, reserve);
            }
        }
    }
}
