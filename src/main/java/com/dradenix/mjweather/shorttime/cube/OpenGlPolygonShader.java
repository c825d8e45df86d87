/*
 * Compiles and links a minimal flat-color program and caches the locations of its vertex attribute
 * and its matrix, color and depth uniforms. createProgram needs a current GL context. It must run
 * before any polygon draws with these fields, which hold 0 until then.
 */
package com.dradenix.mjweather.shorttime.cube;

import android.opengl.GLES20;

class OpenGlPolygonShader {
    int program;
    int vertexLocation;
    int mvpLocation;
    int colorLocation;
    int zLocation;
    /**
     * Each vertex is a 2D position and z comes from the uZ uniform, so all vertices of one draw
     * share one depth.
     */
    String vertexShaderSource = "" +
            "        precision highp float;\n" +
            "        attribute vec2 aVertex;//顶点数组,三维坐标\n" +
            "        uniform vec4 uColor;\n" +
            "        uniform float uZ;\n" +
            "        uniform mat4 uMVPMatrix;//mvp矩阵\n" +
            "        varying vec4 vColor;\n" +
            "        void main(){\n" +
            "            gl_Position = uMVPMatrix * vec4(aVertex.x , aVertex.y , uZ, 1.0);\n" +
            "            vColor = uColor;\n" +
            "        }";

    /**
     * Every fragment takes the single uniform color, so each polygon is drawn in one flat color.
     */
    String fragmentShaderSource = "" +
            "        precision highp float;\n" +
            "        varying vec4 vColor;\n" +
            "        void main(){\n" +
            "           gl_FragColor = vColor;\n" +
            "        }";

    public void createProgram() {
        int vertex = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fragment = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        //把顶点和片元关联到着色器对象
        GLES20.glShaderSource(vertex, vertexShaderSource);
        GLES20.glCompileShader(vertex);
        //把颜色关联到着色器对象
        GLES20.glShaderSource(fragment, fragmentShaderSource);
        GLES20.glCompileShader(fragment);
        // 把着色器代码关联到一个 OpenGL 程序
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        //获取 OpenGl 给shader定义的顶点信息对应的key
        vertexLocation = GLES20.glGetAttribLocation(program, "aVertex");
        //获取 OpenGl 给shader定义的MVP信息对应的key
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        //获取 OpenGl 给shader定义的颜色信息对应的key
        colorLocation = GLES20.glGetUniformLocation(program, "uColor");
        //获取 OpenGl 给shader定义的Z值对应的key
        zLocation = GLES20.glGetUniformLocation(program, "uZ");
    }

}
