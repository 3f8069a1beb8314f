/*
 * Builds the fixed list of tracks bundled as app assets. Builds that are not overseas get nine
 * extra entries first, and six more entries follow in every build, so the list holds 15 or 6
 * items.
 */
package com.lemon.faceu.audiochoose;

import com.lemon.faceu.audio.AudioInfo;
import com.lemon.faceu.version.VersionConfig;

import java.util.ArrayList;
import java.util.List;

public class BuiltinAudioFactory {
    public static List<AudioInfo> createBuiltinList(){
        List<AudioInfo> list = new ArrayList<>();
        if(!VersionConfig.isOverseas){
            list.add(createAudioInfo(16, "说爱你", "浪漫", "说爱你.mp3"));
            list.add(createAudioInfo(17, "东西", "浪漫", "东西.mp3"));
            list.add(createAudioInfo(18, "绿色", "浪漫", "绿色.mp3"));
            list.add(createAudioInfo(20, "小鹿乱撞", "浪漫", "小鹿乱撞.mp3"));

            list.add(createAudioInfo(21, "下坠", "舒缓", "下坠.mp3"));
            list.add(createAudioInfo(22, "蛮", "悲伤", "蛮.mp3"));
            list.add(createAudioInfo(23, "萌萌的女孩", "愉悦", "萌萌的女孩.mp3"));
            list.add(createAudioInfo(24, "雪の詠女", "动感", "雪の詠女.mp3"));
            list.add(createAudioInfo(25, "就怕rapper说情话", "愉悦", "就怕rapper说情话.mp3"));
        }
        list.add(createAudioInfo(4, "Take me fly", "逗趣", "take_me_fly.mp3"));
        list.add(createAudioInfo(1, "Dance with my love", "浪漫", "dance_with_my_love.mp3"));
        list.add(createAudioInfo(5, "Disturbing moment", "舒缓", "disturbing_moment.mp3"));
        list.add(createAudioInfo(10, "Pursuit lover", "动感", "pursuit_lover.mp3"));
        list.add(createAudioInfo(9, "The starts shine", "愉悦", "the_starts_shine.mp3"));
        list.add(createAudioInfo(19, "I don't wanna see you anymore", "动感", "idon't wanna see you anymore.mp3"));
        return list;
    }

    public static AudioInfo createAudioInfo(int id, String name, String category, String fileName){
        AudioInfo info = new AudioInfo();
        info.setId(id);
        info.setName(name);
        info.setTypeName(category);
        info.setUsed(1);
        info.setPath("assets://" + fileName);
        info.setUrl("");
        return info;
    }
}
