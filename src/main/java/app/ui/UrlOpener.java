/*
 * Routes the game's link requests to an Android VIEW intent, rewriting some URLs and blocking
 * others before launch.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import kotlin.text.StringsKt;

import base.BaseActivity;

public final class UrlOpener {

   public final BaseActivity activity;

   // Account and support links are redirected, other official-site links are blocked, the rest open as given.
   public void openUrl(String url) {
      String wip = null;
      // The checks are case-sensitive and run in order. A URL containing "account-creation" is
      // redirected even on an official domain, because this test comes before the domain block. A
      // blocked URL is only logged under the tag OpenURL.
      if (StringsKt.contains(url, "account-creation", false)) {
         wip = "https://game.example/register";
      } else if (url.equals("https://support.runescape.com/hc/en-gb/articles/360001552065")) {
         wip = "https://discord.com/channels/SERVER_ID/CHANNEL_ID";
      } else if (StringsKt.contains(url, "runescape.com", false) || StringsKt.contains(url, "jagex.com", false)) {
         wip = null;
      } else {
         wip = url;
      }
      if (wip != null) {
         Uri uri = Uri.parse(wip);
         Intent view = new Intent("android.intent.action.VIEW", uri);
         activity.startActivity(view);
      } else {
         Log.d("OpenURL", "Blocked link " + url);
      }
   }

   public UrlOpener(BaseActivity activity) {
      super();
      this.activity = activity;
   }
}
