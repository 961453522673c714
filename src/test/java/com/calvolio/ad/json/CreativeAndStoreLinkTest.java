/*
 * Checks, without Android, how Interstitial.Content derives its creative URLs and its store link
 * from id, url_prefix and market.
 */
package com.calvolio.ad.json;

import static org.junit.Assert.assertEquals;

import com.calvolio.ad.json.op.Interstitial;

import org.junit.Test;

public class CreativeAndStoreLinkTest {

    /**
     * Sets only the fields that the derivations read.
     */
    private static Interstitial.Content content(String id, String urlPrefix, int market) {
        Interstitial.Content content = new Interstitial.Content();
        content.id = id;
        content.url_prefix = urlPrefix;
        content.market = market;
        return content;
    }

    @Test
    public void creativeIsNamedAfterTheLastPartOfTheId() {
        // Without a prefix, the default host's d2 folder is used, and the file name takes the part
        // after the last dot: com.other.hoops gives img_hoops.png and, for landscape,
        // img_hoops_l.png.
        Interstitial.Content.Creative dotted = content("com.other.hoops", null, 0).getCreative();
        assertEquals("http://images.example/d2/img_hoops.png", dotted.portrait);
        assertEquals("http://images.example/d2/img_hoops_l.png", dotted.landscape);

        // An id without dots is used whole.
        assertEquals("http://images.example/d2/img_hoops.png", content("hoops", null, 0).getCreative().portrait);

        // A url_prefix replaces host and folder, and the file name follows it directly.
        Interstitial.Content.Creative prefixed = content("com.other.hoops", "http://cdn.local/ads/", 0).getCreative();
        assertEquals("http://cdn.local/ads/img_hoops_l.png", prefixed.landscape);
    }

    @Test
    public void storeLinkFollowsTheMarket() {
        assertEquals("amzn://apps/android?p=com.other.hoops", content("com.other.hoops", null, 1).getIntent().uri);
        assertEquals("market://details?id=com.other.hoops", content("com.other.hoops", null, 0).getIntent().uri);
        assertEquals("market://details?id=com.other.hoops", content("com.other.hoops", null, 2).getIntent().uri);
    }
}
