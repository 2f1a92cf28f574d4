/*
 * Declares NewGameHomeFragment, an empty class with no members.
 */
package com.symero.tun.ui.fragment

class NewGameHomeFragment {
}
