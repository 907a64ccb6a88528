/*
 * Tests SortManager's two comparators, whose compare takes an ascending flag. Names put Latin
 * before Chinese, order Chinese by pinyin and reverse when descending. A prefix or a null compares
 * equal. Files order by modification time, and a missing file compares equal.
 */
package e.a.a.collation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class SortManagerTest {
    private val strings = SortManager.getInstance().stringComparator

    /**
     * sortedWith is stable, so names the comparator calls equal keep their given order.
     */
    private fun sortNames(names: List<String>, ascending: Boolean) =
        names.sortedWith { a, b -> strings.compare(a, b, ascending) }

    @Test
    fun namesSortLatinFirstThenChineseByPinyinAndReverseWhenDescending() {
        // In pinyin, 阿 is a, 百 is bai and 植 is zhi, which gives the Chinese order after the two
        // Latin names.
        val names = listOf("植物大战僵尸", "Zuma", "阿凡达", "Angry Birds", "百战天虫")
        assertEquals(listOf("Angry Birds", "Zuma", "阿凡达", "百战天虫", "植物大战僵尸"), sortNames(names, true))
        assertEquals(listOf("植物大战僵尸", "百战天虫", "阿凡达", "Zuma", "Angry Birds"), sortNames(names, false))
    }

    @Test
    fun namesEqualOnTheirCommonPrefixOrWhenNull() {
        // "Game" is a prefix of "Game 2", so the two compare equal rather than the shorter one
        // coming first.
        assertEquals(0, strings.compare("Game", "Game 2", true))
        assertEquals(0, strings.compare(null, "Game", true))
        assertTrue(strings.compare("游戏a", "游戏b", true) < 0)
    }

    @Test
    fun filesSortByModificationTimeAndMissingFilesCompareEqual() {
        val dir = Files.createTempDirectory("sort").toFile()
        val old = File(dir, "old.apk").apply { writeText("a"); setLastModified(1_000_000L) }
        val new = File(dir, "new.apk").apply { writeText("b"); setLastModified(2_000_000L) }
        val files = SortManager.getInstance().fileComparator
        assertEquals(listOf(old, new), listOf(new, old).sortedWith { a, b -> files.compare(a, b, true) })
        assertEquals(listOf(new, old), listOf(old, new).sortedWith { a, b -> files.compare(a, b, false) })
        // gone.apk is never created, and comparing with it gives 0.
        assertEquals(0, files.compare(old, File(dir, "gone.apk"), true))
    }
}
