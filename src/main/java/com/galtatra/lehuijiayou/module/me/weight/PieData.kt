package com.galtatra.lehuijiayou.module.me.weight

/**
 * One slice of a PieChart: its name and label (StatisticalActivity leaves both empty), its value
 * (the sweep is proportional to it) and its colour.
 */
class PieData(var name: String?, var label: String?, var value: Float, var color: Int)
