package com.symero.tun.selectcode

class PinyinComparator : Comparator<SortModel> {
    override fun compare(o1: SortModel, o2: SortModel): Int {
        // "@" sorts before every tag and "#" after every tag. All other tags, and two equal tags,
        // compare as plain strings.
        if (o1.sortLetters == o2.sortLetters) {
            return 0
        } else if (o1.sortLetters == "@" || o2.sortLetters == "#") {
            return -1
        } else if (o1.sortLetters == "#" || o2.sortLetters == "@") {
            return 1
        } else {
            return o1.sortLetters!!.compareTo(o2.sortLetters!!)
        }
    }
}
