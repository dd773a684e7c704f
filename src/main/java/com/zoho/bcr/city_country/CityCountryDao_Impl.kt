package com.zoho.bcr.city_country

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class CityCountryDao_Impl(
  __db: RoomDatabase,
) : CityCountryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCityVsCountry: EntityInsertAdapter<CityVsCountry>
  init {
    this.__db = __db
    this.__insertAdapterOfCityVsCountry = object : EntityInsertAdapter<CityVsCountry>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `CityVsCountry` (`ID`,`normalizedCity`,`City`,`Country`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CityVsCountry) {
        if (entity.ID == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.ID!!.toLong())
        }
        if (entity.normalizedCity == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, entity.normalizedCity!!)
        }
        if (entity.City == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.City!!)
        }
        if (entity.Country == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, entity.Country!!)
        }
      }
    }
  }

  public override fun insert(vararg country: CityVsCountry) {
    performBlocking(this.__db, false, true) { _connection ->
      this.__insertAdapterOfCityVsCountry.insert(_connection, country)
    }
  }

  public override fun getAllCityVsCountry(): List<CityVsCountry> {
    val _sql: String = "SELECT * FROM CityVsCountry"
    return performBlocking(this.__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfID: Int = getColumnIndexOrThrow(_stmt, "ID")
        val _columnIndexOfNormalizedCity: Int = getColumnIndexOrThrow(_stmt, "normalizedCity")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "City")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "Country")
        val _result: MutableList<CityVsCountry> = mutableListOf()
        while (_stmt.step()) {
          val _item: CityVsCountry
          _item = CityVsCountry()
          if (_stmt.isNull(_columnIndexOfID)) {
            _item.ID = null
          } else {
            _item.ID = _stmt.getLong(_columnIndexOfID).toInt()
          }
          if (_stmt.isNull(_columnIndexOfNormalizedCity)) {
            _item.normalizedCity = null
          } else {
            _item.normalizedCity = _stmt.getText(_columnIndexOfNormalizedCity)
          }
          if (_stmt.isNull(_columnIndexOfCity)) {
            _item.City = null
          } else {
            _item.City = _stmt.getText(_columnIndexOfCity)
          }
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _item.Country = null
          } else {
            _item.Country = _stmt.getText(_columnIndexOfCountry)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
