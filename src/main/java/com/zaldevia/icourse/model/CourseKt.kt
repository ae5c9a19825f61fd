package com.zaldevia.icourse.model
