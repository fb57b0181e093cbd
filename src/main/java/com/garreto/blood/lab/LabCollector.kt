/*
 * Pairs a staff id with a name; LabCollectorNet.list builds these from server items.
 */
package com.garreto.blood.lab

data class LabCollector(val staffId: String, val name: String)
