/*
 * Extends the igexin SDK's PushService without overriding or adding anything.
 */
package com.ixtavex.base.igexin;

import com.igexin.sdk.PushService;

public class CustomGTService extends PushService {
}
