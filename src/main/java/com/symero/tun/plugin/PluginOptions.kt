package com.symero.tun.plugin

/**
 * Plugin options as "key=value" pairs joined by ';', e.g. "mode=fast;obfs", where a key without
 * '=' has a null value. Keys and values must not contain ';', and keys must not contain '='.
 */
class PluginOptions() : LinkedHashMap<String, String?>() {
    constructor(options: String?) : this() {
        for (option in options.orEmpty().split(';')) {
            if (option.isEmpty()) continue
            val pair = option.split('=', limit = 2)
            put(pair[0], pair.getOrNull(1))
        }
    }

    override fun toString() = entries.joinToString(";") { if (it.value == null) it.key else "${it.key}=${it.value}" }
}
