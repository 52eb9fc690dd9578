package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every subject is nullable, so callers must handle any one of them being null.
 */
data class DataImperial(
    @c_2("baby")
    val baby: SubjectDataImperial?,
    @c_2("boy")
    val boy: SubjectDataImperial?,
    @c_2("child")
    val child: SubjectDataImperial?,
    @c_2("male")
    val male: SubjectDataImperial?,
    @c_2("female")
    val female: SubjectDataImperial?,
    @c_2("girl")
    val girl: SubjectDataImperial?
)
