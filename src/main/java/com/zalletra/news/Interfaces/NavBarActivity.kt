package com.zalletra.news.Interfaces

import com.zalletra.app.NavBar

/**
 * Enables the NavBar replacer as being supported by the Object using this Interface
 */
interface NavBarActivity { val navBar: NavBar }
