package com.elnofen.qrtile.vm

import android.app.Application

import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.util.HistoryItem

import java.time.ZonedDateTime

// Parses a stored history entry, falling back to plain text when parsing fails.
internal class HistoryItemParser(
    private val vm: BaseVM,
    private val application: Application,
) : (HistoryItem) -> Pair<Data, ZonedDateTime> {
    override fun invoke(item: HistoryItem): Pair<Data, ZonedDateTime> {
        val data = try {
            Data.makeData(application, item.text)
        } catch (e: Throwable) {
            e.printStackTrace()
            Data.Text(item.text, item.text)
        }
        return data to item.date
    }
}
