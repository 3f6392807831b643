/*
 * Maps integer result codes to named install results; find returns the entry whose code matches or
 * null, so codes such as 9 or 0 give null.
 */
package lookup

enum class CodeLookup(val code: Int) {
    RESULT_INSTALL_SUCCESS(1),
    RESULT_ALREADY_INSTALLED(2),
    RESULT_UNSUPPORTED_ART_VERSION(3),
    RESULT_NOT_WRITABLE(4),
    RESULT_DESIRED_FORMAT_UNSUPPORTED(5),
    RESULT_BASELINE_PROFILE_NOT_FOUND(6),
    RESULT_IO_EXCEPTION(7),
    RESULT_PARSE_EXCEPTION(8),
    RESULT_INSTALL_SKIP_FILE_SUCCESS(10),
    RESULT_DELETE_SKIP_FILE_SUCCESS(11);

    companion object {
        @JvmStatic
        fun find(code: Int): CodeLookup? {
            return entries.firstOrNull { it.code == code }
        }
    }
}
