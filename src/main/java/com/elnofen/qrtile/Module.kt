/*
 * Koin module that gathers the annotated components found under this package.
 */
package com.elnofen.qrtile

import org.koin.core.annotation.ComponentScan

@org.koin.core.annotation.Module
@ComponentScan("com.elnofen.qrtile")
class Module
