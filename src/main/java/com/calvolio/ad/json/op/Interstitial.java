/*
 * Campaign record with start and end strings and app entries that derive creative image URLs from
 * their ids.
 */
package com.calvolio.ad.json.op;

import com.calvolio.ad.json.BaseAds;

public class Interstitial {

	public String start;
	public String end;

	public Content[] apps;

	public static class Content extends BaseAds {                  

		public String url_prefix;

		public String[] includes;
		public String[] excludes;

		public int locale;

		public String[] tags;

		public Creative creative;

		public Creative getCreative() {

			// Built once and cached: id "a.b.game" gives pre "game" and the URLs base +
			// "img_game.png" and base + "img_game_l.png"; an id without a dot is used whole, since
			// lastIndexOf returns -1.
			String base_url = this.url_prefix != null ? this.url_prefix : "http://images.example/d2/";
			if (this.creative == null) {
				this.creative = new Creative();
				int index = id.lastIndexOf(".");
				String pre = id.substring(index + 1);
				this.creative.portrait = base_url + "img_" + pre + ".png";
				this.creative.landscape = base_url + "img_" + pre + "_l.png";
			}
			return this.creative;
		}

		public static class Creative {
			public String portrait;
			public String landscape;
		}
	}


}
