// Stand-in for the social sign-in SDK's listener (obfuscated SDK name kept as the code calls it):
// the posters implement only a(SocializeException), the error callback.
package com.lorlanix.i;

import com.lorlanix.error.SocializeException;

public interface e_2 {
    void a(SocializeException e);
}
