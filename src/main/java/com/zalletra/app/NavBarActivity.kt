/*
 * Lets a screen expose its navigation bar through a shared interface.
 */
package com.zalletra.app

interface NavBarActivity {
  val navBar: NavBar
}
