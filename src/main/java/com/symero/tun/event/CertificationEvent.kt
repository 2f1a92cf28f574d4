package com.symero.tun.event

/**
 * 实名认证成功事件
 */
class CertificationEvent
