// Stand-in for the Socialize SDK's sign-in listener: the posters implement only onError, the error callback.
package com.socialize.listener;

import com.socialize.error.SocializeException;

public interface SocializeListener {
    void onError(SocializeException e);
}
