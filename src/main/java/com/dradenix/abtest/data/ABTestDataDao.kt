package com.dradenix.abtest.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.dradenix.http.ab.ABExpServerData

/**
 * AB 实验数据访问接口
 */
@Dao
interface ABTestDataDao {

    /**
     * 插入数据，冲突时替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: ABExpServerData)
}
