/*
 * Calls ServerRequest's async endpoints with SimpleHttpCallBack callbacks that each record one
 * line of text, then waits for the first line and compares it as a plain string. It checks the
 * vertical banner list and that countCar sends the current DDXCApplication user's id, so replacing
 * that user changes both the count and the userId parameter.
 */
package com.bravivio.ddxc.server;

import static org.junit.Assert.assertEquals;

import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.entity.AdvertEntity;
import com.bravivio.ddxc.entity.UserEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Vertical banners and a user's car count, as a caller asks for them. */
public class ServerRequestTest extends AppTestBase {

    /** Waits for the first callback and returns the text it recorded. */
    private String answer(List<String> got) {
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    private String countCar() {
        List<String> got = new ArrayList<>();
        ServerRequest.countCar(new SimpleHttpCallBack<Integer>() {
            @Override
            public void onCallBackEntity(boolean success, String message, Integer count) {
                got.add(success + " " + message + " " + count);
            }
        });
        return answer(got);
    }

    @Test
    public void verticalBannersAndEachUsersCarCount() throws Exception {
        List<String> got = new ArrayList<>();
        ServerRequest.showVBanner(new SimpleHttpCallBack<List<AdvertEntity>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, List<AdvertEntity> banners) {
                StringBuilder sb = new StringBuilder(success + ":");
                // Each banner adds a space, its id and its title, giving for example "true:
                // 3新店开业".
                for (AdvertEntity b : banners) sb.append(' ').append(b.getBannerId()).append(b.getBannerTitle());
                got.add(sb.toString());
            }
        });
        assertEquals("true: 3新店开业 4镀晶五折", answer(got));

        loginUser();
        // The line is success, message and count joined by spaces; the empty message gives the
        // double space.
        assertEquals("true  2", countCar());
        // The second user's login answer from the test server becomes the application user
        // directly, without the login screen.
        DDXCApplication.setUser(UserEntity.objectFromData(serverLogin("13800000002", "user456").toJSONString()));
        assertEquals("true  0", countCar());
        assertEquals("2", server.last("car/count").params.get("userId"));
    }
}
