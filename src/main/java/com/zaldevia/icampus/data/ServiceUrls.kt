/*
 * Holds the service endpoints as companion values: contact queries in separate NS and WX forms,
 * plus lookups for classes, nations and industries.
 */
package com.zaldevia.icampus.data

/**
 * These are vals, not const, so Java callers read them through ServiceUrls.Companion getters.
 */
interface ServiceUrls {
    companion object {
        /**
         * 校园联系人查询URL (NS)
         */
        val ALUMNI_QUERY_URL = "https://api.school.example/ServiceApplication/getAlumniListNs.do"
        /**
         * 校园联系人查询URL (WX)
         */
        val ALUMNI_QUERY_URL_WX = "https://api.school.example/ServiceApplication/getAlumniListWx.do"
        /**
         * 班级查询接口
         */
        val CLASS_LIST_URL = "http://api.school.example/ServiceApplication/getClassesForAlumni.do"

        /**
         * 国家查询接口
         */
        val COUNTRY_LIST_URL = "http://api.school.example/ServiceApplication/getNationsForAlumni.do"
        /**
         * 行业类型查询接口
         */
        val INDUSTRY_LIST_URL = "http://api.school.example/ServiceApplication/getIndustriesForAlumni.do"
    }
}
