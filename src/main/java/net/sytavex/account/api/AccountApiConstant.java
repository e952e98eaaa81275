/*
 * Holds the sign-in endpoint, built from VVConfiguration's host when the interface is initialised.
 */
package net.sytavex.account.api;

import com.luojilab.component.basiclib.constant.VVConfiguration;

public interface AccountApiConstant {
    String API_LOGIN = VVConfiguration.getHost() + "/api/student/login";
}
