package formatting

import app.util.NumberFormatter
import com.velsazo.mijnstucommapp.config.ConfigProviderResults

/**
 * How a screen shows a grade: rounded to the config's number of decimals, in its mark colour.
 */
interface ResultsFormatter {

    /**
     * A grade that is no number (e.g. "V") or empty is shown as it is.
     */
    fun formatResult(mark: String?, config: ConfigProviderResults): String? =
        if (mark.isNullOrEmpty()) mark else NumberFormatter.formatNumberString(mark, config.numberOfDecimalsInResults)

    /**
     * 0 when there is no grade or the config has no colour for it.
     */
    fun getMarkColor(mark: String?, config: ConfigProviderResults): Int = if (mark == null) 0 else config.getMarkColor(mark)
}
