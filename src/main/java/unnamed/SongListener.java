package unnamed;

/**
 * 歌曲操作接口
 */
public interface SongListener {
    /**
     * 数据修改后的回调
     *
     * @param preSong  修改前的歌曲信息对象
     * @param postSong 修改后的歌曲信息对象
     */
    void onSongChanged(HttpRequest preSong, HttpRequest postSong);

    /**
     * 数据删除后的回调
     *
     * @param preSong  修改前的歌曲信息对象
     * @param postSong 修改后的歌曲信息对象
     */
    void onSongRemoved(HttpRequest preSong, HttpRequest postSong);

    /**
     * 判断是否可以移动的
     *
     * @param source   来源歌单
     * @param dest     目标歌单
     * @param position 目标位置
     * @return 是否可以移动
     */
    boolean canMoveSong(HttpRequest source, HttpRequest dest, int position);

    /**
     * 数据交换后的回调
     *
     * @param source 来源歌单
     * @param dest   目标歌单
     */
    void onSongSwapped(HttpRequest source, HttpRequest dest);
}
