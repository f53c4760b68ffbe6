/*
 * Subclasses the Hyphenate EMMipushReceiver and adds nothing, so every callback is inherited.
 */
package com.hk1949.jkhypat.push;

import com.hyphenate.chat.EMMipushReceiver;

public class MIPushReceiver extends EMMipushReceiver {
}
