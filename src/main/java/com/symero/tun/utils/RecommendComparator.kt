package com.symero.tun.utils

import com.symero.tun.model.RecommendModel

class RecommendComparator : Comparator<RecommendModel> {

    override fun compare(o1: RecommendModel, o2: RecommendModel): Int {
        // "@" always sorts first and "#" always last, and two equal sortLetters are equal; other
        // sortLetters compare as strings and must be non-null.
        if (o1.sortLetters == o2.sortLetters) {
            return 0;
        } else if (o1.sortLetters == "@"
            || o2.sortLetters == "#") {
            return -1;
        } else if (o1.sortLetters == "#"
            || o2.sortLetters == "@") {
            return 1;
        } else {
            return o1.sortLetters!!.compareTo(o2.sortLetters!!)
        }
    }
}
