package com.zaldevia.icourse.event

// MRF 文档准备好
class MRFDocEvent(val docPath: String, val docName: String)
