/*
 * Bridges API courses, Room tables and downloaded files. API data is converted to CourseData with
 * coursewares grouped by type, and saveCourseData diffs those against previously loaded
 * CourseData, writing inserts, deletes and changed rows for coursewares and then courses.
 * Courseware lists are loaded lazily from the database and cached on each CourseData. Downloads
 * are tracked as LocalWare rows per device, with the courseware's downloaded flag kept in step.
 */
package com.zaldevia.icourse.model

import com.zaldevia.icourse.api.Course as ApiCourse
import com.zaldevia.icourse.api.Courseware as ApiCourseware
import com.zaldevia.icourse.misc.ICourseSingle
import java.io.File
import java.util.Date

class CourseRepo(
        private val courseDao: CourseDao,
        private val wareDao: CoursewareDao,
        private val localWareDao: LocalWareDao
) {

    fun localCourses(uid: Int): Array<CourseData> = courseDao.coursesOfUser(uid)

    /**
     * Each side's coursewares come from its cache or, when absent, the database, so oldCourses can
     * be bare rows from localCourses.
     */
    fun saveCourseData(newCourses: Array<CourseData>, oldCourses: Array<CourseData>) {
        val newWares = getAllWares(newCourses)
        val oldWares = getAllWares(oldCourses)
        saveData(wareDao, newWares, oldWares)

        val newCourseData = newCourses.map { it.course }
        val oldCourseData = oldCourses.map { it.course }
        saveData(courseDao, newCourseData, oldCourseData)
    }

    fun convertCourses(userId: Int, courses: List<ApiCourse>): Array<CourseData> {
        return courses.map {
            val courseData = CourseData(
                Course(
                    it.id,
                    it.rawId,
                    userId,
                    it.name,
                    it.nameEn,
                    it.desc,
                    it.newwares.size,
                    it.image,
                    it.order,
                            it.startDate.time
                ))
            // New CourseData already holds its wares here, so getWareMap won't query the database
            // for it.
            courseData.coursewares = convertCoursewares(courseData, it.coursewares)
            return@map courseData
        }.toTypedArray()
    }

    /**
     * Records the file for this device with the current time in milliseconds, then flags the
     * courseware as downloaded.
     */
    fun saveLocalWare(courseware: Courseware, localPath: String): LocalWare {
        val localWare = LocalWare(
            courseware.id,
            ICourseSingle.sysInfo.deviceId,
            localPath,
            courseware.courseId,
            Date().time
        )

        localWareDao.insert(localWare)

        courseware.downloaded = true
        wareDao.update(courseware)
        return localWare
    }

    fun deleteLocalWare(courseware: Courseware, localWare: LocalWare) {
        courseware.downloaded = false
        wareDao.update(courseware)

        File(localWare.path).delete()
        localWareDao.delete(localWare)
    }

    fun wareList(course: CourseData): List<Courseware> {
        return getWareMap(course).values.flatten()
    }

    fun localWareList(course: CourseData): Map<Int, LocalWare> {
        return localWareDao.fetchAllOfCourse(course.id, ICourseSingle.sysInfo.deviceId).associateBy { it.wareId }
    }

    /**
     * Fills the cache once per CourseData; grouping uses typeName, so the keys follow the language
     * at load time.
     */
    private fun getWareMap(course: CourseData): Map<String, List<Courseware>> {
        if (course.coursewares == null) {
            course.coursewares = wareDao.waresOfCourse(course.id).groupBy { it.typeName }
        }
        return course.coursewares!!
    }

    private fun convertCoursewares(
            courseData: CourseData,
            coursewares: Map<String, List<ApiCourseware>>
    ): Map<String, List<Courseware>> {
        return coursewares.map { (key, value) ->
            Pair(key,
                    value.map {
                        Courseware(
                            it.id, courseData.id, courseData.userId, it.name, it.nameEn, it.desc,
                                it.categoryName, it.categoryNameEn, it.url, it.isNew, it.image, it.downloaded
                        )
                    })
        }.toMap()
    }

    private fun getAllWares(courses: Array<CourseData>): List<Courseware> {
        return courses.map { getWareMap(it).values.flatten() }.flatten()
    }

    /**
     * Diffs by id: with new ids {1,2} and old ids {2,3}, 1 is inserted, 3 deleted, and 2 updated
     * only if its two items differ by equals.
     */
    private fun <T : IdContainer> saveData(dao: BaseDao<T>, newData: List<T>, oldData: List<T>) {
        val newIds = newData.map { it.id }.toSet()
        val oldIds = oldData.map { it.id }.toSet()
        val insertIds = newIds - oldIds
        val deleteIds = oldIds - newIds
        val updateIds = newIds.intersect(oldIds)

        dao.insertAll(newData.filter { it.id in insertIds })
        dao.deleteAll(oldData.filter { it.id in deleteIds })

        // Pairs the overlapping items by their position in each filtered list and keeps the new
        // item of each unequal pair.
        dao.updateAll(
                newData.filter {
                    it.id in updateIds
                }.zip(oldData.filter {
                    it.id in updateIds
                }).filter {
                    it.first != it.second
                }.map { it.first }
        )
    }
}
