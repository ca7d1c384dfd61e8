// Stand-in for androidx.tvprovider's ChannelLogoUtils: writes a channel's logo to the platform's TV provider.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.OutputStream;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {}

    /**
     * Unlike the library, no overload here takes a logo Uri to fetch.
     */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w("ChannelLogoUtils", "logo not stored for channel " + channelId, e);
            return false;
        }
    }
}
