package com.zaldevia.icampus.data
