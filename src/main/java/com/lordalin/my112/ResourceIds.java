/*
 * Gathers named int resource handles into twelve static nested classes, one per resource kind
 * (layout, menu, mipmap, id, drawable, string, color, style, dimen, array, raw and xml), laid out
 * like an Android R class. It has no methods and no logic. Callers read a field such as
 * ResourceIds.layout.activity_home and use its int value. The outer class cannot be instantiated
 * and serves only as a namespace, and each nested class is initialized on its own the first time
 * one of its fields is read. Within each group the values rise in declaration order, and the value
 * ranges of the twelve groups never overlap.
 */
package com.lordalin.my112;

/** R */
public final class ResourceIds
{
	/**
	 * This is the only constructor and it is private, so outside code cannot write new
	 * ResourceIds(), and because the class is final no subclass can add a constructor either. The
	 * nested classes are static, so reading ResourceIds.string.aceptar never needs an instance of
	 * the outer class.
	 */
	private ResourceIds() {}
	
	/** R.layout */
	public static final class layout
	{
		/**
		 * No field in this group or any other is final, so none is a compile-time constant.
		 * Callers read the value at run time, and the first read of any layout field triggers
		 * initialization of ResourceIds.layout. For the same reason these names cannot be switch
		 * case labels or annotation element values, since both require constant expressions, so
		 * dispatching on a handle has to use if/else comparisons.
		 */
		public static int activity_acerca_de=2131492892;
		public static int activity_activacion_consejos=2131492893;
		public static int activity_aviso_error_app=2131492894;
		public static int activity_aviso_legal=2131492895;
		public static int activity_aviso_legal_menu=2131492896;
		public static int activity_avisos=2131492897;
		public static int activity_chat=2131492898;
		public static int activity_configuracion=2131492899;
		public static int activity_configuracion_ani=2131492900;
		public static int activity_configuracion_backup=2131492901;
		/**
		 * The simple name is the same as ResourceIds.id.activity_consejos, but the value differs:
		 * 2131492902 here and 2131296330 in the id group. The enclosing group therefore always has
		 * to be written out. Importing both groups statically would leave the bare name ambiguous.
		 */
		public static int activity_consejos=2131492902;
		public static int activity_contactos_aviso=2131492903;
		public static int activity_detalles_aviso=2131492904;
		public static int activity_detalles_consejo=2131492905;
		public static int activity_easter_egg=2131492906;
		public static int activity_easter_egg_inicio=2131492907;
		/**
		 * Each plain layout and its accesible counterpart sit one value apart here:
		 * 2131492908/2131492909, 2131492910/2131492911 and 2131492912/2131492913. Nothing in this
		 * class links a pair, though, so code that picks one of the two must name both fields
		 * explicitly.
		 */
		public static int activity_emergencia=2131492908;
		public static int activity_emergencia_accesible=2131492909;
		public static int activity_home=2131492910;
		public static int activity_home_accesible=2131492911;
		public static int activity_inicio=2131492912;
		public static int activity_inicio_accesible=2131492913;
		public static int activity_seleccion_pais=2131492914;
		public static int activity_splash_screen=2131492915;
		public static int activity_suscripcion_centros=2131492916;
		public static int activity_tracking=2131492917;
		public static int activity_validacion_codigo_sms=2131492918;
		/**
		 * Layout values from activity_acerca_de (2131492892) to adapter_prueba_suscrito
		 * (2131492925) step by exactly 1. For example, 2131492892 + 27 gives 2131492919, which is
		 * adapter_aviso. That regularity stops at the next entry, so it must not be used to
		 * compute one handle from another.
		 */
		public static int adapter_aviso=2131492919;
		public static int adapter_centro_suscrito=2131492920;
		public static int adapter_chat_mensaje=2131492921;
		public static int adapter_chat_participante=2131492922;
		public static int adapter_contacto=2131492923;
		public static int adapter_pais=2131492924;
		public static int adapter_prueba_suscrito=2131492925;
		/**
		 * The value jumps from 2131492925 to 2131492945 here, a gap of 20. An index added to an
		 * earlier layout handle would land on a number that no field in this group holds.
		 */
		public static int dialog_gps_tracking=2131492945;
		public static int dialog_mensaje_sms=2131492946;
		public static int dialog_mensaje_tema=2131492947;
		public static int fragment_chat_mensajes=2131492948;
		public static int fragment_chat_participantes=2131492949;
		public static int fragment_detalle_consejo_kit_emergencia=2131492950;
		public static int fragment_detalle_consejo_texto=2131492951;
		/**
		 * This entry is 54 above fragment_detalle_consejo_texto (2131493005 against 2131492951),
		 * the widest gap in the layout group. It shows that adjacent fields carry no promise of
		 * adjacent values.
		 */
		public static int nav_header_home=2131493005;
		/**
		 * This is the last and highest layout value. The 43 layout fields spread over a range of
		 * 134 possible values, from 2131492892 to 2131493025. A handle that falls inside that
		 * range is not necessarily one of the fields.
		 */
		public static int widget_emergencia=2131493025;
	}
	
	/** R.menu */
	public static final class menu
	{		
		/**
		 * The name matches ResourceIds.layout.activity_acerca_de, but the value here is 2131623936
		 * rather than 2131492892. Both fields are plain int, so a menu handle passed where a
		 * layout handle is expected still compiles. The group qualifier is the only thing that
		 * keeps them apart.
		 */
		public static int activity_acerca_de=2131623936;
		public static int activity_chat_bottom=2131623937;
		/**
		 * The three menu fields hold consecutive values, 2131623936 to 2131623938. They are the
		 * smallest group after array and mipmap.
		 */
		public static int activity_home_drawer=2131623938;
	}
	
	/** R.mipmap */
	public static final class mipmap
	{
		/**
		 * ic_launcher_round is exactly one above ic_launcher (2131689473 against 2131689472).
		 * These two fields are the whole mipmap group, and its range overlaps no other group.
		 */
		public static int ic_launcher=2131689472;
		public static int ic_launcher_round=2131689473;
	}
	
	
	/** R.id */
	public static final class id
	{
		/**
		 * This is the largest group: 223 fields over values from 2131296308 to 2131296985, a range
		 * of 678. Many handles inside the range belong to no field, and several names here also
		 * appear in other groups with different values.
		 */
		public static int action_acerca_de_compartir=2131296308;
		public static int action_chat_mensajes=2131296316;
		public static int action_chat_participantes=2131296317;
		public static int activity_consejos=2131296330;
		public static int app_bar_layout=2131296344;
		/**
		 * b_aceptar (2131296352) and ResourceIds.string.aceptar (2131886111) are unrelated fields
		 * in separate groups. A shared word inside the name creates no link between their values.
		 */
		public static int b_aceptar=2131296352;
		public static int b_aviso_info=2131296353;
		public static int b_continuar=2131296354;
		public static int b_dialogo_permisos=2131296355;
		public static int b_emergencia_accesible_marcar112=2131296356;
		public static int b_emergencia_accesible_titulo_donde_estoy=2131296357;
		public static int b_emergencia_marcar112=2131296358;
		public static int b_enviar_sms=2131296359;
		public static int b_inicio_avisos=2131296360;
		public static int b_inicio_emergencia=2131296361;
		public static int b_inicio_tracking=2131296362;
		public static int b_limpiarDatos=2131296363;
		public static int b_nuevo_contacto=2131296364;
		public static int b_seleccionar_pais=2131296365;
		public static int b_validar=2131296366;
		public static int button2=2131296378;
		public static int button3=2131296379;
		public static int chat_bottombar=2131296394;
		public static int cl_activacion_codigo=2131296399;
		public static int cl_adapter_mensaje=2131296400;
		public static int cl_adapter_mensaje_chat=2131296401;
		public static int cl_adapter_mensaje_chat_remitente=2131296402;
		public static int cl_adapter_mensaje_chat_replica=2131296403;
		public static int cl_adapter_participante_chat=2131296404;
		public static int cl_avisos_cargando=2131296405;
		public static int cl_chat_replica=2131296406;
		public static int cl_configuracion_sms_limite=2131296407;
		public static int cl_seleccion_centro=2131296408;
		/**
		 * The trailing digits belong to the names, not to an index. constraintLayout,
		 * constraintLayout2 and constraintLayout3 happen to hold 2131296418 to 2131296420, but the
		 * same pattern fails elsewhere in this group.
		 */
		public static int constraintLayout=2131296418;
		public static int constraintLayout2=2131296419;
		public static int constraintLayout3=2131296420;
		public static int cv_aviso=2131296434;
		public static int div_adapter_centro_suscrito=2131296456;
		public static int div_adapter_contacto=2131296457;
		public static int div_adapter_pais=2131296458;
		public static int div_adapter_prueba_suscrito=2131296459;
		public static int div_configuracion=2131296460;
		public static int div_configuracion_1=2131296461;
		public static int div_configuracion_automatizacion=2131296462;
		public static int div_logs=2131296463;
		public static int div_tracking_mensajes=2131296464;
		/**
		 * Shares its name with ResourceIds.color.divider (2131099779). The two are separate ints
		 * in separate groups, and only the qualifier decides which one a bare reference to divider
		 * means.
		 */
		public static int divider=2131296465;
		public static int drawer_layout=2131296474;
		public static int editText=2131296481;
		public static int et_codigo_activacion=2131296492;
		public static int et_codigo_easter=2131296493;
		public static int et_codigo_validar=2131296494;
		public static int et_mensaje_canal=2131296495;
		public static int et_mensaje_centro=2131296496;
		public static int et_mensaje_sms=2131296497;
		public static int et_num_telefono=2131296498;
		public static int et_sms_por_mes=2131296499;
		public static int et_sms_por_mes_configuracion=2131296500;
		public static int floatingActionButton=2131296517;
		public static int floatingActionButton2=2131296518;
		public static int guidelineEmergenciaTitulos=2131296531;
		public static int ib_adapter_contacto_borrar=2131296541;
		public static int ib_adapter_mensaje_chat_estado_mensaje=2131296542;
		public static int ib_adapter_mensaje_chat_replicar=2131296543;
		public static int ib_detalle_consejo_flecha_der=2131296544;
		public static int ib_detalle_consejo_flecha_izq=2131296545;
		public static int ib_detalle_consejo_indicator=2131296546;
		public static int ib_emergencia_accesible_enviar_foto=2131296547;
		public static int ib_emergencia_enviar_foto=2131296548;
		/**
		 * Unlike its alphabetical neighbours, this entry sits after ib_emergencia_enviar_foto
		 * (2131296548) even though its name sorts before it. A field's position in name order
		 * therefore says nothing sure about its value.
		 */
		public static int ib_emergencia_bravora_chat=2131296549;
		public static int ib_inicio_112=2131296550;
		public static int ic_acerca_seneca=2131296551;
		public static int ic_acerca_telefonica=2131296552;
		public static int imageButton=2131296560;
		/**
		 * imageButton (2131296560) and imageButton3 (2131296561) differ by 1 while their suffixes
		 * suggest a gap of 3. button2 and button3 (2131296378, 2131296379) also differ by 1.
		 * Suffix digits cannot be turned into offsets.
		 */
		public static int imageButton3=2131296561;
		public static int imageView=2131296562;
		public static int imageView2=2131296563;
		public static int iv_adapter_aviso_nuevo=2131296572;
		public static int iv_adapter_centro_suscrito_icono=2131296573;
		public static int iv_adapter_mensaje_chat_avatar=2131296574;
		public static int iv_adapter_pais_seleccionado=2131296575;
		public static int iv_adapter_participante_chat_avatar=2131296576;
		public static int iv_inicio_bandera=2131296577;
		public static int iv_warning=2131296578;
		public static int ll_fondo_widget=2131296592;
		public static int main_container=2131296594;
		public static int mapa_aviso=2131296595;
		public static int mapa_emergencia=2131296596;
		/**
		 * The eleven nav_ fields run without a gap from 2131296657 (nav_acerca_de) to 2131296667
		 * (nav_view). A lookup over these names still has to list each field, because nothing here
		 * enumerates them.
		 */
		public static int nav_acerca_de=2131296657;
		public static int nav_aviso_legal=2131296658;
		public static int nav_centros=2131296659;
		public static int nav_centros_prueba=2131296660;
		public static int nav_cerrar=2131296661;
		public static int nav_configuracion=2131296662;
		public static int nav_consejos=2131296663;
		public static int nav_contactos_aviso=2131296664;
		public static int nav_group_cerrar=2131296665;
		public static int nav_menu_pruebas=2131296666;
		public static int nav_view=2131296667;
		public static int pb_avisos_cargando=2131296715;
		public static int progressBar3=2131296722;
		public static int rv_avisos=2131296736;
		public static int rv_chat_mensajes=2131296737;
		public static int rv_chat_participantes=2131296738;
		public static int rv_contactos_aviso=2131296739;
		public static int rv_lista_avisos_prueba=2131296740;
		public static int rv_lista_centros=2131296741;
		public static int rv_lista_paises=2131296742;
		public static int space_aceptar=2131296782;
		public static int sv_detalle_consejo_kit=2131296807;
		public static int sv_detalle_consejo_texto=2131296808;
		public static int sw_adapter_centro_suscrito=2131296809;
		public static int sw_adapter_prueba_suscrito=2131296810;
		public static int sw_configuracion_automatizacion_llamada=2131296811;
		public static int sw_configuracion_automatizacion_sms=2131296812;
		public static int sw_configuracion_logs=2131296813;
		public static int sw_configuracion_modo_interfaz=2131296814;
		public static int sw_modo_interfaz=2131296815;
		public static int sw_sms_emergencia=2131296816;
		public static int sw_sms_emergencia_configuracion=2131296817;
		public static int sw_sms_tracking=2131296818;
		public static int sw_sms_tracking_configuracion=2131296819;
		public static int sw_terminos_condiciones=2131296820;
		public static int sw_tracking=2131296821;
		public static int sw_tracking_sms=2131296822;
		/**
		 * textView through textView5 hold 2131296845 to 2131296849. The field without a suffix
		 * takes the first value, so the field named textView2 is textView + 1, not textView + 2.
		 */
		public static int textView=2131296845;
		public static int textView2=2131296846;
		public static int textView3=2131296847;
		public static int textView4=2131296848;
		public static int textView5=2131296849;
		public static int toolbar=2131296864;
		public static int tv_accion_widget=2131296879;
		public static int tv_acerca_app_name=2131296880;
		public static int tv_acerca_copyright=2131296881;
		public static int tv_acerca_version=2131296882;
		/**
		 * Each tv_adapter_aviso_ field with a tv_detalle_aviso_ partner sits 36 below that
		 * partner. For example, area is 2131296884 against 2131296920, and titulo is 2131296893
		 * against 2131296929. tv_adapter_aviso_actualizacion has no tv_detalle_aviso_ field of the
		 * same suffix, so no mapping between the two runs can cover every entry.
		 */
		public static int tv_adapter_aviso_actualizacion=2131296883;
		public static int tv_adapter_aviso_area=2131296884;
		public static int tv_adapter_aviso_area_titulo=2131296885;
		public static int tv_adapter_aviso_centro=2131296886;
		public static int tv_adapter_aviso_centro_titulo=2131296887;
		public static int tv_adapter_aviso_descripcion=2131296888;
		public static int tv_adapter_aviso_fin=2131296889;
		public static int tv_adapter_aviso_fin_titulo=2131296890;
		public static int tv_adapter_aviso_inicio=2131296891;
		public static int tv_adapter_aviso_inicio_titulo=2131296892;
		public static int tv_adapter_aviso_titulo=2131296893;
		public static int tv_adapter_contacto_nombre=2131296894;
		public static int tv_adapter_contacto_numero=2131296895;
		public static int tv_adapter_mensaje_chat_hora=2131296896;
		public static int tv_adapter_mensaje_chat_mensaje=2131296897;
		public static int tv_adapter_mensaje_chat_mensaje_replica_falso=2131296898;
		public static int tv_adapter_mensaje_chat_nombre=2131296899;
		public static int tv_adapter_mensaje_chat_remitente_nombre_falso=2131296900;
		public static int tv_adapter_mensaje_chat_replica_mensaje=2131296901;
		public static int tv_adapter_mensaje_chat_replica_nombre=2131296902;
		public static int tv_adapter_pais_titulo=2131296903;
		public static int tv_adapter_participante_chat_estado=2131296904;
		public static int tv_adapter_participante_chat_nombre=2131296905;
		public static int tv_adapter_participante_chat_rol=2131296906;
		public static int tv_adapter_prueba_suscrito_nombre=2131296907;
		public static int tv_aviso_error_mensaje=2131296908;
		public static int tv_aviso_legal=2131296909;
		public static int tv_aviso_root_titulo=2131296910;
		public static int tv_avisos_mensaje_cargando=2131296911;
		public static int tv_avisos_sin_avisos=2131296912;
		public static int tv_chat_replica_mensaje=2131296913;
		public static int tv_chat_replica_nombre=2131296914;
		public static int tv_configuracion_automatizacion=2131296915;
		public static int tv_configuracion_backupsms_mensaje=2131296916;
		public static int tv_configuracion_logs=2131296917;
		public static int tv_configuracion_numero=2131296918;
		public static int tv_contactos_sin_contactos=2131296919;
		public static int tv_detalle_aviso_area=2131296920;
		public static int tv_detalle_aviso_area_titulo=2131296921;
		public static int tv_detalle_aviso_centro=2131296922;
		public static int tv_detalle_aviso_centro_titulo=2131296923;
		public static int tv_detalle_aviso_descripcion=2131296924;
		public static int tv_detalle_aviso_fin=2131296925;
		public static int tv_detalle_aviso_fin_titulo=2131296926;
		public static int tv_detalle_aviso_inicio=2131296927;
		public static int tv_detalle_aviso_inicio_titulo=2131296928;
		public static int tv_detalle_aviso_titulo=2131296929;
		public static int tv_detalle_consejo_mensaje=2131296930;
		public static int tv_detalle_consejo_mensaje2=2131296931;
		public static int tv_detalle_consejo_titulo=2131296932;
		public static int tv_dialogo_permisos_1=2131296933;
		public static int tv_dialogo_permisos_2=2131296934;
		/**
		 * Every tv_emergencia_accesible_ field is 11 below the tv_emergencia_ field with the same
		 * suffix, for example 2131296935 against 2131296946 for estado_sistema. The button pairs
		 * break that pattern: b_emergencia_accesible_marcar112 is only 2 below
		 * b_emergencia_marcar112, and ib_emergencia_accesible_enviar_foto is 1 below
		 * ib_emergencia_enviar_foto.
		 */
		public static int tv_emergencia_accesible_estado_sistema=2131296935;
		public static int tv_emergencia_accesible_titulo_centro=2131296936;
		public static int tv_emergencia_accesible_titulo_fecha=2131296937;
		public static int tv_emergencia_accesible_titulo_latitud=2131296938;
		public static int tv_emergencia_accesible_titulo_longitud=2131296939;
		public static int tv_emergencia_accesible_titulo_precision=2131296940;
		public static int tv_emergencia_accesible_valor_centro=2131296941;
		public static int tv_emergencia_accesible_valor_fecha=2131296942;
		public static int tv_emergencia_accesible_valor_latitud=2131296943;
		public static int tv_emergencia_accesible_valor_longitud=2131296944;
		public static int tv_emergencia_accesible_valor_precision=2131296945;
		public static int tv_emergencia_estado_sistema=2131296946;
		public static int tv_emergencia_titulo_centro=2131296947;
		public static int tv_emergencia_titulo_fecha=2131296948;
		public static int tv_emergencia_titulo_latitud=2131296949;
		public static int tv_emergencia_titulo_longitud=2131296950;
		public static int tv_emergencia_titulo_precision=2131296951;
		public static int tv_emergencia_valor_centro=2131296952;
		public static int tv_emergencia_valor_fecha=2131296953;
		public static int tv_emergencia_valor_latitud=2131296954;
		public static int tv_emergencia_valor_longitud=2131296955;
		public static int tv_emergencia_valor_precision=2131296956;
		public static int tv_estado_bravora=2131296957;
		public static int tv_estado_bravora_accesible=2131296958;
		public static int tv_inicio_geolocalizacion=2131296959;
		public static int tv_inicio_llamada=2131296960;
		public static int tv_mensaje_configuracion=2131296961;
		public static int tv_mensaje_tracking=2131296962;
		public static int tv_mensaje_tracking_sms=2131296963;
		public static int tv_num_mensaje=2131296964;
		public static int tv_prefijo=2131296965;
		public static int tv_seleccione_centro=2131296966;
		public static int tv_sms_enviados=2131296967;
		public static int v_adapter_mensaje_chat_replica_separacion=2131296973;
		public static int v_chat_replica_separacion=2131296974;
		/**
		 * This is the last and highest id value, 2131296985, which closes the id range. That range
		 * lies between the drawable range below it and the layout range above it.
		 */
		public static int vp_detalle_consejo=2131296985;
	}
	
	
	/** R.drawable */
	public static final class drawable
	{
		/**
		 * The drawable group spans 122 fields over values from 2131230843 to 2131231089, a range
		 * of 247. Like every group, it holds only int handles, and nothing in this class describes
		 * the images themselves.
		 */
		public static int background_barra_replica=2131230843;
		public static int background_blanco=2131230844;
		public static int background_dialog=2131230845;
		public static int background_enviar=2131230846;
		public static int background_enviar_replica=2131230847;
		public static int background_mensaje_enviado=2131230848;
		public static int background_mensaje_recibido=2131230849;
		public static int background_mensaje_replica=2131230850;
		/**
		 * The nine bandera_ fields and the nine logo_ fields use the same suffixes in the same
		 * order, so every logo_ value is the matching bandera_ value plus 150. For example,
		 * bandera_cantabria 2131230851 maps to logo_cantabria 2131231001, and bandera_navarra
		 * 2131230859 maps to logo_navarra 2131231009. That offset is a fact of these declarations
		 * only, not a rule the class enforces.
		 */
		public static int bandera_cantabria=2131230851;
		public static int bandera_catalunya=2131230852;
		public static int bandera_ceuta=2131230853;
		public static int bandera_clm=2131230854;
		public static int bandera_cyl=2131230855;
		public static int bandera_la_rioja=2131230856;
		public static int bandera_madrid=2131230857;
		public static int bandera_melilla=2131230858;
		public static int bandera_navarra=2131230859;
		public static int blue_splash_gradient=2131230860;
		public static int boton_112=2131230861;
		public static int boton_blanco=2131230862;
		public static int boton_camera=2131230863;
		public static int boton_camera_accesible=2131230864;
		public static int boton_chat=2131230865;
		public static int boton_enviar=2131230866;
		public static int boton_estandar=2131230867;
		public static int boton_flecha=2131230868;
		public static int boton_gris_redondeado=2131230869;
		public static int boton_naranja=2131230870;
		public static int boton_replicar=2131230871;
		public static int boton_rojo=2131230872;
		public static int boton_rojo_esquina=2131230873;
		public static int boton_rojo_redondeado=2131230874;
		public static int boton_transparente=2131230875;
		public static int boton_verde=2131230876;
		/**
		 * The consejo fields satisfy consejoN = 2131230903 + N for N from 1 to 8. consejo_kit_1
		 * (2131230912) follows directly after consejo8 (2131230911). An index that runs to 9 would
		 * therefore yield a valid kit handle instead of an out-of-range number.
		 */
		public static int consejo1=2131230904;
		public static int consejo2=2131230905;
		public static int consejo3=2131230906;
		public static int consejo4=2131230907;
		public static int consejo5=2131230908;
		public static int consejo6=2131230909;
		public static int consejo7=2131230910;
		public static int consejo8=2131230911;
		public static int consejo_kit_1=2131230912;
		public static int consejo_kit_2=2131230913;
		public static int consejo_kit_3=2131230914;
		public static int consejo_kit_4=2131230915;
		public static int consejo_kit_5=2131230916;
		public static int flecha_normal=2131230922;
		public static int flecha_pressed=2131230923;
		public static int ic_112=2131230926;
		public static int ic_112_peque=2131230927;
		/**
		 * In the flecha, ic_camera, ic_chat, ic_enviar and ic_reply pairs, the pressed value is
		 * the normal value plus 1. For ic_112, though, ic_112_peque sits between the two entries,
		 * so ic_112_pressed is 2131230928, two above ic_112 at 2131230926.
		 */
		public static int ic_112_pressed=2131230928;
		public static int ic_add=2131230929;
		public static int ic_aviso_legal=2131230931;
		public static int ic_camera_accesible_normal=2131230938;
		public static int ic_camera_accesible_pressed=2131230939;
		public static int ic_camera_normal=2131230940;
		public static int ic_camera_pressed=2131230941;
		public static int ic_centro_peque_catalunya112=2131230942;
		public static int ic_centros=2131230943;
		public static int ic_cerrar=2131230944;
		public static int ic_cerrar_replica=2131230945;
		public static int ic_chat_normal=2131230946;
		public static int ic_chat_pressed=2131230947;
		public static int ic_chat_rol=2131230948;
		public static int ic_chat_rol_grande=2131230949;
		public static int ic_check_blue=2131230950;
		public static int ic_configuracion=2131230953;
		public static int ic_configuracion_blanco=2131230954;
		public static int ic_contactos=2131230955;
		public static int ic_debug=2131230956;
		public static int ic_delete=2131230957;
		public static int ic_enviar=2131230958;
		public static int ic_enviar_normal=2131230959;
		public static int ic_enviar_pressed=2131230960;
		public static int ic_estrella=2131230961;
		public static int ic_info=2131230962;
		public static int ic_location=2131230964;
		public static int ic_location_permisos=2131230965;
		public static int ic_mensaje=2131230969;
		public static int ic_mensaje_correcto=2131230970;
		public static int ic_mensaje_enviando=2131230971;
		public static int ic_mensaje_error=2131230972;
		/**
		 * The six ic_menu_ fields run consecutively from 2131230973 to 2131230978. The next value,
		 * 2131230983, belongs to ic_notificacion and leaves four unused values between them.
		 */
		public static int ic_menu_camera=2131230973;
		public static int ic_menu_gallery=2131230974;
		public static int ic_menu_manage=2131230975;
		public static int ic_menu_send=2131230976;
		public static int ic_menu_share=2131230977;
		public static int ic_menu_slideshow=2131230978;
		public static int ic_notificacion=2131230983;
		public static int ic_notificacion_punto=2131230984;
		public static int ic_notificacion_tracking=2131230985;
		public static int ic_participantes=2131230986;
		public static int ic_reply_normal=2131230987;
		public static int ic_reply_pressed=2131230988;
		public static int ic_salida_rapida=2131230989;
		public static int ic_selected=2131230991;
		public static int ic_share=2131230992;
		public static int ic_shortcut_emergencia=2131230993;
		public static int ic_suscripcion_pruebas=2131230994;
		public static int ic_toolbar_icon=2131230995;
		public static int ic_unselected=2131230996;
		public static int ic_warning=2131230997;
		public static int ic_warning_rojo=2131230998;
		public static int ico_geolocalizacion=2131230999;
		public static int logo_cantabria=2131231001;
		public static int logo_catalunya=2131231002;
		public static int logo_ceuta=2131231003;
		public static int logo_clm=2131231004;
		public static int logo_cyl=2131231005;
		public static int logo_la_rioja=2131231006;
		public static int logo_madrid=2131231007;
		public static int logo_melilla=2131231008;
		public static int logo_navarra=2131231009;
		public static int logo_seneca_vertical=2131231010;
		public static int marker_aviso=2131231022;
		/**
		 * This field is 48 above marker_aviso (2131231070 against 2131231022). Gaps like this are
		 * why membership in the drawable group can only be checked against the listed fields, not
		 * against the numeric range.
		 */
		public static int my112_blanco=2131231070;
		public static int side_nav_bar=2131231085;
		public static int telefonica_azul=2131231086;
		public static int telefonica_azul_2=2131231087;
		public static int telefonica_blanco=2131231088;
		/**
		 * This is the highest drawable value. It lies below the whole id range, which starts at
		 * 2131296308, so no drawable handle can coincide with a view id handle.
		 */
		public static int telefonica_blanco_2=2131231089;
	}
	
	
	/** R.string */
	public static final class string
	{
		/**
		 * The string group has 454 fields over a range of 612 values, from 2131886107 to
		 * 2131886718. Each field is only an int, so renaming a field changes neither its value nor
		 * any text behind it.
		 */
		public static int abra_aplicacion=2131886107;
		public static int abrir_ajustes=2131886108;
		public static int accesibilidad_del_sistema=2131886109;
		public static int acciones_automaticas=2131886110;
		public static int aceptar=2131886111;
		public static int acepto_terminos_y_condiciones=2131886112;
		public static int acerca_de=2131886113;
		public static int activacion_consejos_error_mensaje=2131886114;
		public static int activacion_consejos_mensaje=2131886115;
		public static int activado=2131886116;
		public static int afganistan=2131886117;
		public static int albania=2131886118;
		public static int alemania=2131886119;
		public static int andorra=2131886120;
		/**
		 * The value skips from 2131886120 to 2131886122, so no field in this group holds
		 * 2131886121. Small gaps like this one recur throughout the string group.
		 */
		public static int angola=2131886122;
		public static int aniadir=2131886123;
		public static int aniadir_canal=2131886124;
		public static int aniadir_contacto=2131886125;
		public static int antartida=2131886126;
		public static int antillas_holandesas=2131886127;
		public static int app_name=2131886128;
		public static int arabia_saudita=2131886130;
		public static int area_aviso=2131886131;
		public static int area_dos_puntos=2131886132;
		public static int argelia=2131886133;
		public static int argentina=2131886134;
		public static int armenia=2131886135;
		public static int aruba=2131886136;
		public static int atencion=2131886137;
		public static int australia=2131886138;
		public static int austria=2131886139;
		public static int automatizacion=2131886140;
		public static int automatizacion_llamada=2131886141;
		public static int automatizacion_sms=2131886142;
		public static int aviso_integridad=2131886143;
		public static int aviso_legal=2131886144;
		public static int aviso_modificado=2131886145;
		public static int aviso_recibido=2131886146;
		public static int aviso_root=2131886147;
		public static int avisos=2131886148;
		public static int avisos_descripcion=2131886149;
		public static int avisos_prueba=2131886150;
		public static int azerbaiyan=2131886151;
		public static int backup_emergencia_mensaje=2131886152;
		public static int backup_tracking_mensaje=2131886153;
		public static int bahrein=2131886154;
		public static int bandera_comunidad=2131886155;
		public static int bangladesh=2131886156;
		public static int belgica=2131886157;
		public static int belice=2131886158;
		public static int benin=2131886159;
		public static int bhutan=2131886160;
		public static int bielorrusia=2131886161;
		public static int bienvenido_112_mensaje=2131886162;
		public static int bienvenido_my112=2131886163;
		public static int bolivia=2131886164;
		public static int borrar_contacto=2131886165;
		public static int bosnia_y_herzegovina=2131886166;
		public static int botswana=2131886167;
		public static int brasil=2131886174;
		public static int brunei=2131886175;
		public static int bulgaria=2131886176;
		public static int burkina_faso=2131886177;
		public static int burundi=2131886178;
		public static int cabo_verde=2131886179;
		public static int calculando_direccion=2131886180;
		public static int cambiar=2131886188;
		public static int cambiar_suscripcion_mensaje=2131886189;
		public static int camboya=2131886190;
		public static int camerun=2131886191;
		public static int canada=2131886192;
		public static int canal_dos_puntos=2131886193;
		public static int cancelar=2131886194;
		/**
		 * The nine centro_112_ string fields do not line up with the bandera_ and logo_ drawables,
		 * either by name or by order. The strings read cantabria, castilla_la_mancha,
		 * castilla_leon, cataluna, while the drawables read cantabria, catalunya, ceuta, clm. Any
		 * mapping between them has to name each pair by hand.
		 */
		public static int centro_112_cantabria=2131886195;
		public static int centro_112_castilla_la_mancha=2131886196;
		public static int centro_112_castilla_leon=2131886197;
		public static int centro_112_cataluna=2131886198;
		public static int centro_112_ceuta=2131886199;
		public static int centro_112_la_rioja=2131886200;
		public static int centro_112_madrid=2131886201;
		public static int centro_112_melilla=2131886202;
		public static int centro_112_navarra=2131886203;
		public static int centro_desconocido=2131886204;
		public static int centro_dos_puntos=2131886205;
		public static int centros_integrados=2131886206;
		public static int chad=2131886207;
		public static int chat=2131886211;
		public static int chile=2131886212;
		public static int china=2131886213;
		public static int chipre=2131886214;
		public static int codigo_centro_dos_puntos=2131886216;
		public static int codigo_incorrecto_mensaje=2131886217;
		public static int codigo_incorrecto_titulo=2131886218;
		public static int colombia=2131886219;
		public static int com_google_firebase_crashlytics_mapping_file_id=2131886220;
		public static int comoras=2131886239;
		public static int compartir_app=2131886240;
		public static int compartir_app_titulo=2131886241;
		public static int con_geolocalizacion=2131886242;
		public static int configuracion=2131886243;
		public static int configurar=2131886244;
		public static int confirmar=2131886245;
		public static int consejos=2131886246;
		public static int consejos_kit_1=2131886247;
		public static int consejos_kit_2=2131886248;
		public static int consejos_kit_3=2131886249;
		public static int consejos_kit_4=2131886250;
		public static int consejos_kit_5=2131886251;
		/**
		 * consejos_mensaje_1_tab takes the value right after consejos_mensaje_1 (2131886253
		 * against 2131886252). consejos_mensaje_3 follows at 2131886254.
		 */
		public static int consejos_mensaje_1=2131886252;
		public static int consejos_mensaje_1_tab=2131886253;
		public static int consejos_mensaje_3=2131886254;
		public static int consejos_mensaje_4=2131886255;
		public static int consejos_mensaje_5=2131886256;
		public static int consejos_mensaje_6=2131886257;
		public static int consejos_mensaje_7=2131886258;
		public static int consejos_mensaje_8=2131886259;
		/**
		 * consejos_titulo_1 to consejos_titulo_8 run from 2131886260 to 2131886267, and
		 * contacto_existe follows at 2131886268. Stepping one past the eighth title therefore
		 * produces a valid handle for an unrelated string.
		 */
		public static int consejos_titulo_1=2131886260;
		public static int consejos_titulo_2=2131886261;
		public static int consejos_titulo_3=2131886262;
		public static int consejos_titulo_4=2131886263;
		public static int consejos_titulo_5=2131886264;
		public static int consejos_titulo_6=2131886265;
		public static int consejos_titulo_7=2131886266;
		public static int consejos_titulo_8=2131886267;
		public static int contacto_existe=2131886268;
		public static int contactos_de_aviso=2131886269;
		public static int continuar=2131886270;
		public static int copyright=2131886271;
		public static int corea_del_norte=2131886272;
		public static int corea_del_sur=2131886273;
		public static int costa_de_marfil=2131886274;
		public static int costa_rica=2131886275;
		public static int croacia=2131886276;
		public static int cuba=2131886277;
		public static int curacao=2131886278;
		public static int debe_aceptar_condiciones=2131886279;
		public static int debe_empezar_aviso_prueba=2131886280;
		public static int debe_introducir_codigo=2131886281;
		public static int default_web_client_id=2131886282;
		public static int desactivado=2131886283;
		public static int detalle_aviso=2131886284;
		public static int detectar_llamada=2131886285;
		public static int dialogo_accesibilidad_mensaje=2131886286;
		public static int dinamarca=2131886287;
		public static int djibouti=2131886288;
		public static int donde_estoy=2131886289;
		public static int ecuador=2131886290;
		public static int egipto=2131886291;
		public static int el_salvador=2131886292;
		public static int emergencia=2131886293;
		public static int emiratos_arabes_unidos=2131886294;
		public static int enlace_googleplay=2131886295;
		public static int entrado_zona=2131886296;
		public static int enviando_foto=2131886297;
		public static int enviar_foto=2131886298;
		public static int enviar_sms=2131886299;
		public static int eritrea=2131886300;
		public static int error=2131886301;
		public static int error_foto=2131886303;
		public static int error_obtener_ani=2131886305;
		public static int error_obtener_avisos=2131886306;
		public static int error_obtener_contacto=2131886307;
		public static int error_peticion_servidor=2131886308;
		public static int error_peticion_usuario=2131886309;
		public static int eslovaquia=2131886310;
		public static int eslovenia=2131886311;
		public static int espana=2131886312;
		public static int estados_unidos=2131886313;
		public static int estonia=2131886314;
		public static int etiopia=2131886315;
		public static int explicacion_segundo_plano=2131886316;
		public static int exploracion_tactil=2131886317;
		public static int exploracion_tactil_dos_puntos=2131886318;
		public static int fecha_dos_puntos=2131886323;
		public static int fiji=2131886324;
		public static int filipinas=2131886325;
		public static int fin_dos_puntos=2131886326;
		public static int finalizado=2131886327;
		public static int finlandia=2131886328;
		public static int firebase_database_url=2131886329;
		public static int francia=2131886330;
		public static int gabon=2131886331;
		public static int gambia=2131886332;
		public static int gcm_defaultSenderId=2131886333;
		public static int georgia=2131886334;
		public static int ghana=2131886335;
		public static int gibraltar=2131886336;
		/**
		 * Like its neighbours, this field is only an int handle in the string group. It holds no
		 * key text, and its value follows the same rising order as the names around it.
		 */
		public static int google_api_key=2131886337;
		public static int google_app_id=2131886338;
		public static int google_crash_reporting_api_key=2131886339;
		public static int google_storage_bucket=2131886340;
		public static int gps_necesario=2131886341;
		public static int grecia=2131886342;
		public static int groenlandia=2131886343;
		public static int guardando_cambios=2131886344;
		public static int guatemala=2131886345;
		public static int guayana=2131886346;
		public static int guinea=2131886347;
		public static int guinea_bissau=2131886348;
		public static int guinea_ecuatorial=2131886349;
		public static int haiti=2131886350;
		public static int honduras=2131886352;
		public static int hong_kong=2131886353;
		public static int hungria=2131886354;
		public static int icono_documentacion=2131886356;
		public static int icono_llaves=2131886357;
		public static int icono_medicamentos=2131886358;
		public static int icono_productos_higiene=2131886359;
		public static int icono_ropa=2131886360;
		public static int imagen_subida=2131886361;
		public static int imagen_subida_mensaje=2131886362;
		public static int india=2131886363;
		public static int indonesia=2131886364;
		public static int iniciar_llamada_emergencia=2131886365;
		public static int inicio_dos_puntos=2131886366;
		public static int interfaz_accesible=2131886367;
		public static int internet_necesario=2131886368;
		public static int irak=2131886369;
		public static int iran=2131886370;
		public static int irlanda=2131886371;
		public static int isla_de_navidad=2131886372;
		public static int islandia=2131886373;
		public static int islas_cocos=2131886374;
		public static int islas_cook=2131886375;
		public static int islas_faroe=2131886376;
		public static int islas_malvinas=2131886377;
		public static int islas_marshall=2131886378;
		public static int islas_salomon=2131886379;
		public static int israel=2131886380;
		public static int italia=2131886381;
		public static int japon=2131886383;
		public static int jordania=2131886384;
		public static int katar=2131886385;
		public static int kazajstan=2131886386;
		public static int kenia=2131886387;
		public static int kirguistan=2131886388;
		public static int kiribati=2131886389;
		public static int kuwait=2131886390;
		public static int laos=2131886391;
		public static int latitud_dos_puntos=2131886392;
		public static int lesoto=2131886393;
		public static int letonia=2131886394;
		public static int libano=2131886395;
		public static int liberia=2131886396;
		public static int libia=2131886397;
		public static int liechtenstein=2131886398;
		public static int limite_sms_superado=2131886399;
		public static int limite_sms_superado_mensaje=2131886400;
		public static int limite_sms_titulo=2131886401;
		public static int lista_contactos_avisar=2131886402;
		public static int lista_contactos_aviso=2131886403;
		public static int lituania=2131886404;
		public static int llamada_emergencia=2131886405;
		public static int llamada_en_curso=2131886406;
		public static int llamada_finalizada=2131886407;
		public static int logo_del_112_emergencia=2131886408;
		public static int logo_seneca=2131886409;
		public static int logo_telefonica=2131886410;
		public static int logs_desarollo=2131886411;
		public static int longitud_dos_puntos=2131886412;
		public static int luxemburgo=2131886413;
		public static int macao=2131886430;
		public static int macedonia=2131886431;
		public static int madagascar=2131886432;
		public static int malasia=2131886433;
		public static int malawi=2131886434;
		public static int maldivas=2131886435;
		public static int mali=2131886436;
		public static int malta=2131886437;
		public static int marcar_112=2131886438;
		public static int marruecos=2131886439;
		public static int mas_informacion=2131886440;
		public static int mauricio=2131886463;
		public static int mauritania=2131886464;
		public static int mayotte=2131886465;
		public static int mensaje_a_enviar=2131886466;
		public static int mensaje_automatizacion_llamada=2131886467;
		public static int mensaje_automatizacion_sms=2131886468;
		public static int mensaje_autosuscrito=2131886469;
		public static int mensaje_backup_configuracion=2131886470;
		public static int mensaje_backup_configuracion_reducido=2131886471;
		public static int mensaje_bateria=2131886472;
		public static int mensaje_configuracion_accesible=2131886473;
		public static int mensaje_dialog_fin_llamada=2131886474;
		public static int mensaje_emergencia_sms=2131886475;
		public static int mensaje_notificacion_actualizar=2131886476;
		public static int mensaje_notificacion_auto_suscribir=2131886477;
		public static int mensaje_notificacion_automatizacion=2131886478;
		public static int mensaje_notificacion_configurar=2131886479;
		public static int mensaje_notificacion_sms_tracking=2131886480;
		public static int mensaje_permiso_sms=2131886481;
		public static int mensaje_permisos=2131886482;
		public static int mensaje_permisos_2=2131886483;
		public static int mensaje_permisos_3=2131886484;
		public static int mensaje_permisos_4=2131886485;
		public static int mensaje_permisos_5=2131886486;
		public static int mensaje_permisos_xiaomi=2131886487;
		public static int mensaje_sms_por_defecto=2131886488;
		public static int mensaje_tracking_monitorizacion=2131886489;
		public static int mensaje_tracking_sms=2131886490;
		public static int mexico=2131886491;
		public static int micronesia=2131886492;
		public static int modificacion_sim=2131886493;
		public static int moldavia=2131886494;
		public static int monaco=2131886495;
		public static int mongolia=2131886496;
		public static int monitorizacion_gps=2131886497;
		public static int monitorizando_avisos=2131886498;
		public static int monitorizando_avisos_mensaje=2131886499;
		public static int monitorizando_gps=2131886500;
		public static int montenegro=2131886501;
		public static int mostrar_consejo_anterior=2131886502;
		public static int mostrar_logs=2131886503;
		public static int mostrar_siguiente_consejo=2131886504;
		public static int mozambique=2131886505;
		public static int myanmar=2131886568;
		public static int namibia=2131886569;
		public static int nauru=2131886570;
		public static int navigation_drawer_close=2131886571;
		public static int navigation_drawer_open=2131886572;
		public static int nepal=2131886573;
		public static int nicaragua=2131886574;
		public static int niger=2131886575;
		public static int nigeria=2131886576;
		public static int ninguna_suscripcion_centros=2131886577;
		public static int niue=2131886578;
		public static int no_avisos=2131886579;
		public static int no_guardado_suscripcion=2131886580;
		public static int no_posicion=2131886581;
		public static int no_seleccionado=2131886582;
		public static int noruega=2131886583;
		public static int notificacion_detectar_llamada_mensaje=2131886584;
		public static int nueva_caledonia=2131886585;
		public static int nueva_zelanda=2131886586;
		public static int num_configurado=2131886587;
		public static int numero_incorrecto_mensaje=2131886588;
		public static int numero_incorrecto_titulo=2131886589;
		public static int obteniendo_avisos=2131886590;
		public static int obteniendo_posicion_del_gps=2131886591;
		public static int oman=2131886592;
		public static int omitir=2131886593;
		public static int paises_bajos=2131886594;
		public static int pakistan=2131886595;
		public static int palau=2131886596;
		public static int panama=2131886597;
		public static int papua_nueva_guinea=2131886598;
		public static int paraguay=2131886599;
		public static int permiso_almacenar_datos_sd=2131886605;
		public static int permiso_detectar_llamadas=2131886606;
		public static int permiso_enviar_sms_mensaje=2131886607;
		public static int permiso_estado_telefono=2131886608;
		public static int permiso_necesario=2131886609;
		public static int permiso_obtener_datos_gps=2131886610;
		public static int permiso_realizar_llamadas=2131886611;
		public static int permiso_recibir_notificaciones=2131886612;
		public static int permiso_recibir_sms=2131886613;
		public static int peru=2131886614;
		public static int pitcairn=2131886615;
		public static int polinesia_frances=2131886616;
		public static int politica_de_privacidad=2131886617;
		public static int polonia=2131886618;
		public static int portugal=2131886619;
		public static int precision_dos_puntos=2131886620;
		public static int pregunta_configurar_opciones=2131886621;
		public static int preparando_llamada=2131886622;
		public static int preparando_sistema=2131886623;
		public static int project_id=2131886624;
		public static int prueba_canal=2131886625;
		public static int realizando_configuracion_inicial=2131886626;
		public static int reino_unido=2131886627;
		public static int republica_centroafricana=2131886628;
		public static int republica_checa=2131886629;
		public static int republica_del_congo=2131886630;
		public static int republica_democratica_del_congo=2131886631;
		public static int reunion=2131886632;
		public static int root_mensaje=2131886633;
		public static int ruanda=2131886634;
		public static int rumania=2131886635;
		public static int rusia=2131886636;
		public static int sahara_occidental=2131886637;
		public static int saint_martin=2131886638;
		public static int salida_rapida=2131886639;
		public static int samoa=2131886640;
		public static int san_bartolome=2131886641;
		public static int san_marino=2131886642;
		public static int san_pedro_y_miquelon=2131886643;
		public static int santa_helena=2131886644;
		public static int santo_tome_y_principe=2131886645;
		public static int seleccionado=2131886650;
		public static int seleccione_centro=2131886651;
		public static int seleccione_pais=2131886652;
		public static int senegal=2131886653;
		public static int serbia=2131886654;
		public static int seychelles=2131886655;
		public static int sierra_leona=2131886658;
		public static int siguiente=2131886659;
		public static int sin_internet=2131886660;
		public static int singapur=2131886661;
		public static int siria=2131886662;
		public static int sms_enviado_mensaje=2131886663;
		public static int sms_enviado_titulo=2131886664;
		public static int sms_enviados_este_mes=2131886665;
		public static int sms_por_mes=2131886666;
		public static int sms_tracking=2131886667;
		public static int solicitando_codigo=2131886668;
		public static int somalia=2131886669;
		public static int sri_lanka=2131886670;
		public static int sudafrica=2131886672;
		public static int sudan=2131886673;
		public static int suecia=2131886674;
		public static int suiza=2131886675;
		public static int suriname=2131886676;
		public static int suscripcion_avisos=2131886677;
		public static int suscripcion_avisos_mensaje=2131886678;
		public static int suscripcion_avisos_pruebas=2131886679;
		public static int suscripcion_centros=2131886680;
		public static int svalbard_y_jan_mayen=2131886681;
		public static int swazilandia=2131886682;
		public static int tailandia=2131886683;
		public static int taiwan=2131886684;
		public static int talkback=2131886685;
		public static int talkback_dos_puntos=2131886686;
		public static int tanzania=2131886687;
		public static int tayikistan=2131886688;
		public static int terminos_y_condiciones=2131886689;
		public static int territorio_britanico_del_oceano_indico=2131886690;
		public static int texto_mensaje=2131886691;
		public static int timor_oriental=2131886692;
		public static int togo=2131886693;
		public static int tokelau=2131886694;
		public static int tonga=2131886695;
		public static int tracking=2131886696;
		public static int tracking_enviar_sms=2131886697;
		public static int tunez=2131886698;
		public static int turkmenistan=2131886699;
		public static int turquia=2131886700;
		public static int tuvalu=2131886701;
		public static int ucrania=2131886702;
		public static int uganda=2131886703;
		public static int uruguay=2131886704;
		public static int uzbekistan=2131886705;
		public static int validacion_automatica=2131886706;
		public static int validacion_codigo_sms_titulo=2131886707;
		public static int validacion_manual=2131886708;
		public static int validar=2131886709;
		public static int vanuatu=2131886710;
		public static int vaticano=2131886711;
		public static int venezuela=2131886712;
		public static int version=2131886713;
		public static int vietnam=2131886714;
		public static int wallis_y_futuna=2131886715;
		public static int yemen=2131886716;
		public static int zambia=2131886717;
		/**
		 * This is the last and highest string value, 2131886718. It stays below the style range,
		 * which starts at 2131951627, so string and style handles never collide.
		 */
		public static int zimbabue=2131886718;
	}

	/** R.color */
	public static final class color
	{
		/**
		 * The color group has 51 fields over a range of 807 values, from 2131099677 to 2131100483.
		 * It sits below every other group's range except array.
		 */
		public static int azul=2131099677;
		public static int blanco=2131099682;
		public static int buttonDisabled=2131099689;
		public static int button_blanco_normal=2131099690;
		public static int button_blanco_pressed=2131099691;
		public static int button_blue_normal=2131099692;
		public static int button_blue_pressed=2131099693;
		public static int button_estandar_normal=2131099694;
		public static int button_estandar_pressed=2131099695;
		public static int button_green_normal=2131099696;
		public static int button_green_pressed=2131099697;
		public static int button_gris_normal=2131099698;
		public static int button_gris_pressed=2131099699;
		public static int button_orange_normal=2131099702;
		public static int button_orenge_pressed=2131099703;
		public static int button_purple_normal=2131099704;
		public static int button_purple_pressed=2131099705;
		public static int button_red_light_normal=2131099706;
		public static int button_red_light_pressed=2131099707;
		public static int button_red_normal=2131099708;
		public static int button_red_pressed=2131099709;
		public static int cardBackground=2131099712;
		public static int chat_bottom_nav_color=2131099717;
		public static int colorAccent=2131099718;
		public static int colorControlActivated=2131099719;
		public static int colorControlHighlight=2131099720;
		public static int colorControlNormal=2131099721;
		public static int colorPrimary=2131099722;
		public static int colorPrimaryDark=2131099723;
		public static int colorPrimaryLight=2131099724;
		public static int darkBackground=2131099736;
		/**
		 * This field is the color-group counterpart of id.divider. Since both are plain int, a
		 * color handle can be passed to a call that expects a view id, and the compiler will not
		 * notice.
		 */
		public static int divider=2131099779;
		public static int drawerBackground=2131099780;
		public static int icons=2131099787;
		public static int lightBackground=2131099788;
		/**
		 * The value jumps by 600 here, from lightBackground at 2131099788 to morado at 2131100388,
		 * the largest gap inside any group. Most of the color range therefore belongs to no field.
		 */
		public static int morado=2131100388;
		public static int morado_claro=2131100389;
		public static int negro=2131100445;
		public static int rojo=2131100459;
		public static int rowBackground=2131100460;
		public static int semi_transparente=2131100465;
		public static int splash_color_bottom=2131100466;
		public static int splash_color_top=2131100467;
		public static int text=2131100474;
		public static int textColorConsejo=2131100475;
		public static int textColorPrimary=2131100476;
		public static int textColorSecondary=2131100477;
		public static int transparente=2131100480;
		public static int verde=2131100481;
		public static int windowBackground=2131100482;
		/**
		 * This is the highest color value. It sits below the dimen range, which starts at
		 * 2131165265, and the dimen range sits below drawable.
		 */
		public static int windowBackgroundTranslucent=2131100483;
	}

	/** R.style */
	public static final class style
	{
		/**
		 * The 15 style fields hold runs of consecutive values broken by wide gaps. The gaps are
		 * 280 between AppTheme_SplashScreen and DrawerArrowStyle, 239 between HorizontalDivider
		 * and TextHeader, and 220 between TextSmall and VerticalDivider.
		 */
		public static int AppCompatAlertDialogStyle=2131951627;
		public static int AppTheme=2131951628;
		public static int AppTheme_AppBarOverlay=2131951629;
		public static int AppTheme_Base=2131951630;
		public static int AppTheme_Base21=2131951631;
		public static int AppTheme_NoActionBar=2131951632;
		public static int AppTheme_PopupOverlay=2131951633;
		public static int AppTheme_SplashScreen=2131951634;
		public static int DrawerArrowStyle=2131951914;
		public static int HorizontalDivider=2131951915;
		public static int TextHeader=2131952154;
		public static int TextMedium=2131952155;
		public static int TextPrimary=2131952156;
		public static int TextSmall=2131952157;
		/**
		 * This is the last and highest style value, 2131952377. The xml range above it starts at
		 * 2132082688, so the two groups never meet.
		 */
		public static int VerticalDivider=2131952377;
	}

	/** R.dimen */
	public static final class dimen
	{
		/**
		 * The two activity margin fields are consecutive (2131165265, 2131165266). The group then
		 * jumps to consejos_text_size at 2131165279 and by 688 more to nav_header_height at
		 * 2131165967.
		 */
		public static int activity_horizontal_margin=2131165265;
		public static int activity_vertical_margin=2131165266;
		public static int consejos_text_size=2131165279;
		public static int nav_header_height=2131165967;
		public static int nav_header_vertical_spacing=2131165968;
		public static int nav_header_width=2131165969;
		public static int nav_image_width=2131165970;
		public static int status_bar_height=2131165986;
	}

	/** R.array */
	public static final class array
	{
		/**
		 * These are the smallest values in the whole class. Every field in any group is therefore
		 * positive, and a test such as handle > 0 or handle != 0 holds for all of them.
		 */
		public static int key_paises=2130903040;
		public static int paises=2130903041;
		public static int prefijos=2130903042;
	}
	
	/** R.raw */
	public static final class raw
	{
		/**
		 * ccaa_50 and ccaa_50_copia are separate handles, 2131820544 and 2131820545. Code that
		 * reads one does not reach the other, whatever either entry contains.
		 */
		public static int ccaa_50=2131820544;
		public static int ccaa_50_copia=2131820545;
		public static int centros_certi_codif=2131820546;
		public static int centros_demo_codif=2131820547;
		public static int centros_desarrollo_codif=2131820548;
		public static int centros_formacion_codif=2131820549;
		public static int centros_preproduccion_codif=2131820550;
		public static int centros_produccion_codif=2131820551;
		public static int disclaimer=2131820552;
		public static int disclaimer_2021=2131820553;
		public static int disclaimer_2024=2131820554;
		/**
		 * The raw values skip from 2131820554 to 2131820557, so no raw field holds 2131820555 or
		 * 2131820556.
		 */
		public static int keep=2131820557;
		public static int public_key=2131820558;
		/**
		 * This is the highest raw value. It still lies below the string range, which starts at
		 * 2131886107, so no raw handle equals any string handle.
		 */
		public static int server=2131820559;
	}
	
	/** R.xml */
	public static final class xml
	{
		/**
		 * Despite the similar wording, this field is unrelated to
		 * ResourceIds.layout.widget_emergencia (2131493025). The two live in different groups with
		 * different values.
		 */
		public static int emergencia_widget_info=2132082688;
		/**
		 * This is the largest value in the class. It is still 15400958 below Integer.MAX_VALUE
		 * (2147483647), so adding more than that to any handle overflows into a negative int.
		 */
		public static int file_paths=2132082689;
	}
}
