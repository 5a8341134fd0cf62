// Stand-in for the deep-link SDK's resolver: the target of an inbound link is the intent's data.
package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeepLinkResolver {
    public static Uri getTargetUri(Context context, Intent intent) {
        return intent == null ? null : intent.getData();
    }
}
