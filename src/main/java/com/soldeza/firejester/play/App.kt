package com.soldeza.firejester.play

/** The hosts whose pages get the AppBridge, subdomains included: the default page's host. */
object App {
    val allowedHosts: List<String> = listOf("example.com")
}
