/*
 * The student's class name; empty when the answer carries none.
 */
package com.zaldevia.icampus.api

class StudentInfo(val className: String = "")
