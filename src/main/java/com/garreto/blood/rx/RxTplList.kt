/*
 * Holds a list of prescription templates together with an integer max.
 */
package com.garreto.blood.rx

data class RxTplList(val max: Int, val items: List<RxTpl>)
