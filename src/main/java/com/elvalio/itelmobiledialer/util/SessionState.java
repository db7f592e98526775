/*
 * Declares no members, so an instance holds no state of its own.
 */
package com.elvalio.itelmobiledialer.util;

public class SessionState {
}
